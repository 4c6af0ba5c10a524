/*
 * Holds four strings describing one ad: its logo, content, time and positions. Each is null until
 * set and stored exactly as passed; adTime and adPositions are not parsed, so callers must read
 * their format themselves.
 */
package com.fenmerix.guoranhao.bean;

public class HomeThemeBean {

    private String adLogo;
    private String adContent;
    private String adTime;
    private String adPositions;

    public String getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getAdTime() {
        return adTime;
    }

    public void setAdTime(String adTime) {
        this.adTime = adTime;
    }

    public String getAdPositions() {
        return adPositions;
    }

    public void setAdPositions(String adPositions) {
        this.adPositions = adPositions;
    }
}
