// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// checkout, payment, coupons, scan-to-pay screens.
package backend;

final class CheckoutApi {
    static void register(ApiServer s) {
    }
}
