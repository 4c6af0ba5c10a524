// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// goods and group-buy orders screens.
package backend;

final class OrderApi {
    static void register(ApiServer s) {
    }
}
