// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// addresses and stores screens.
package backend;

final class AddressApi {
    static void register(ApiServer s) {
    }
}
