// Stand-in for the app's backend (not available): the gold (gift) mall and exchanges (shared/API.md).
package backend;

final class GiftRoutes {

    private GiftRoutes() {
    }

    static void register() {
    }
}
