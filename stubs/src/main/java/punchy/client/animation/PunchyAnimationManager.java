// Stand-in for the optional punchy mod's animation manager: only its pose handler.
package punchy.client.animation;

public final class PunchyAnimationManager {
    public static final PoseHandler POSE_HANDLER = new PoseHandler();

    private PunchyAnimationManager() {
    }
}
