// Stand-in for the app's backend (not available): settings: change password, feedback, log out (shared/API.md).
package backend;

final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register() {
    }
}
