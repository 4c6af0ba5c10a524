// Stand-in for the camera and QR decoder behind activity.ScanCodeActivity (a device; no camera
// here): scan() returns the code text named by the system property scan.code, or null when unset
// (nothing scanned).
package camera;

public final class ScanCamera {

    private ScanCamera() {
    }

    public static String scan() {
        return System.getProperty("scan.code");
    }
}
