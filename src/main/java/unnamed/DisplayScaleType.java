package unnamed;

public class DisplayScaleType {

    public enum DisplayType {
        /** The whole photo fitted and centred in the view. */
        FIT_TO_SCREEN
    }
}
