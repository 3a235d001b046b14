package unnamed;

/**
 * The tools menu's command dispatcher: MenuFactory's items hand their id here, and an id nobody takes
 * is answered false (MenuFactory then shows its error).
 */
public final class Bootstrap {

    // Ids 23-29 are MenuCommand's. The ids of the other entries are unknown: 130-145 and 147 were
    // taken, ids that no switch or id test of the code uses.
    static boolean dispatch(int id) {
        // Ids 23-29 get MenuCommand's own answer. Every other listed id opens its screen and
        // answers true.
        switch (id) {
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return MenuCommand.handleCommand(id);
            case 130:
                MenuBuilder2.openScreenOne();
                return true;
            case 131:
                MenuBuilder2.openScreenTwo();
                return true;
            case 132:
                MenuBuilder2.openScreenThree();
                return true;
            case 133:
                MenuBuilder2.openScreenFour();
                return true;
            case 134:
                MenuBuilder2.openScreenFive();
                return true;
            case 135:
                MenuBuilder2.openScreenSix();
                return true;
            case 136:
                MenuBuilder2.openScreenSeven();
                return true;
            case 137:
                MenuBuilder2.openAlert();
                return true;
            case 138:
                MenuBuilder2.openDetailMenu();
                return true;
            case 139:
                // 139 and 140 build the same main menu, with the flag true and false.
                MenuBuilder2.buildMainMenu(true);
                return true;
            case 140:
                MenuBuilder2.buildMainMenu(false);
                return true;
            case 141:
                MenuBuilder2.buildSlotMenu();
                return true;
            case 142:
                MenuBuilder2.buildListMenu();
                return true;
            case 143:
                MenuBuilder2.openSlotMenu();
                return true;
            case 144:
                HuntScreen.showMenu();
                return true;
            case 145:
                ScoreTracker2.launch();
                return true;
            case 147:
                CycleScheduler.showOptions();
                return true;
            default:
                return false;
        }
    }
}
