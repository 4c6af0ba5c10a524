// Stand-in for the Lakala pay page (a payment service that can't be had here): a web page that
// shows the order and its money and, like the other payment stand-ins, answers unpaid.
package backend;

final class Lakala {
    static void register(ApiServer s) {
        s.on("lkl_page", p -> new ApiServer.Html("<html><body><h3>拉卡拉收银台</h3>"
                + "<p>订单号：" + p.get("orderCode") + "</p><p>金额：" + p.get("money") + "元</p>"
                + "<form method=\"post\" action=\"api.do?method=lkl_page_pay\">"
                + "<input type=\"hidden\" name=\"orderCode\" value=\"" + p.get("orderCode") + "\"/>"
                + "<button type=\"submit\">确认支付</button></form></body></html>"));
        // Unpaid: the order stays as it was; the page leads back to the app.
        s.on("lkl_page_pay", p -> new ApiServer.Html("<html><body><p>支付未完成</p>"
                + "<a id=\"back\" href=\"api.do?method=lkl_return&orderCode=" + p.get("orderCode") + "\">返回商户</a>"
                + "</body></html>"));
    }
}
