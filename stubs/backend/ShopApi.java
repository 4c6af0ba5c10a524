// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// shopping tab, search, goods detail and cart screens.
package backend;

final class ShopApi {
    static void register(ApiServer s) {
    }
}
