package unnamed;

/**
 * FlagConfigBase that forwards a mode flag and two booleans unchanged.
 */
public final class TwoFlagConfig extends FlagConfigBase {

    public TwoFlagConfig(int modeFlag, boolean flag1, boolean flag2) {
        super(modeFlag, flag1, flag2);
    }
}
