// Stand-in for the app's backend (not available): other users: profile, follow and unfollow (shared/API.md).
package backend;

final class FollowRoutes {

    private FollowRoutes() {
    }

    static void register() {
    }
}
