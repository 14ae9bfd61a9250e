// Stand-in for the app's backend (not available): the My tab and profile (issue: My tab and profile) (shared/API.md).
package backend;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register() {
    }
}
