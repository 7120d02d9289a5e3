/*
 * Abstract base for named commands: a subclass supplies execute and may override enabled, which
 * returns true here, and text, which returns null here. The name given at construction is returned
 * by getName. The class also holds shared string constants with menu-style labels for editing,
 * arranging, aligning, file and help actions.
 */
package vm;

public abstract class Command {
    /**
     * Set by the constructor; protected, so subclasses can read or replace it.
     */
    protected String name;

    public Command(String name) {
        this.name = name;
    }

    /**
     * Declared to throw Exception, so each caller must catch or propagate it.
     */
    public abstract void execute() throws Exception;

    /**
     * Returns true unless a subclass overrides it with its own condition.
     */
    public boolean enabled() {
        return true;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String text() {
        return null;
    }


    public String getName() {
        return name;
    }

    /**
     * Values are exact strings with trailing ellipses included; any equality check against them
     * must match character for character.
     */
    public static final String CLOSE_FLOWCHART = "Close Flowchart";
    public static final String CUT = "Cut";
    public static final String COPY = "Copy";
    public static final String COPY_IMAGE = "Copy Image";
    public static final String PASTE = "Paste";
    public static final String DELETE = "Delete";
    public static final String ICON_INFO = "Icon Info...";
    public static final String TEXT_SETTINGS = "Text Settings...";
    public static final String FIND_ORIGINAL = "Find Original";
    public static final String GROUP = "Group";
    public static final String UNGROUP = "Ungroup";
    public static final String MOVE_TO_PARENT = "Move To Parent";
    public static final String SHOW_PARENT_WINDOW = "Show Parent Window";
    public static final String REDRAW = "Redraw";
    public static final String BACKGROUND_COLOR = "Background Color...";
    public static final String IMPORT_IMAGE = "Import Image...";
    public static final String REMOVE_IMAGE = "Remove Image";
    public static final String ICON_VISIBILITY = "Icon Visibility...";
    public static final String TOOLS = "Tools";
    public static final String SELECT = "Select";
    public static final String SELECT_ALL = "Select All";
    public static final String RESERVOIR = "Reservoir";
    public static final String FORMULA = "Formula";
    public static final String ARC = "Arc";
    public static final String FLOW = "Flow";
    public static final String SUBMODEL = "Submodel";
    public static final String TEXT = "Text";
    public static final String ARRANGE = "Arrange";
    public static final String FRONT = "Front";
    public static final String BACK = "Back";
    public static final String ALIGN = "Align";
    public static final String LEFT = "Left";
    public static final String RIGHT = "Right";
    public static final String TOP = "Top";
    public static final String BOTTOM = "Bottom";
    public static final String DISTRIBUTE = "Distribute";
    public static final String HORIZONTALLY = "Horizontally";
    public static final String VERTICALLY = "Vertically";
    public static final String SNAP_TO_GRID = "Snap To Grid";
    public static final String GLOBALS = "Globals...";
    public static final String SHOW_FLOWCHART = "Show Flowchart";
    public static final String DISCARD_FLOWCHART = "Discard Flowchart";
    public static final String NEW_FLOWCHART = "New Flowchart";
    public static final String OPEN_MODEL = "Open Model";
    public static final String CLOSE_MODEL = "Close Model";
    public static final String SAVE_MODEL = "Save Model";
    public static final String SAVE_MODEL_AS = "Save Model As";
    public static final String PAGE_SETUP = "Page Setup";
    public static final String PRINT_FLOWCHART = "Print Flowchart";
    public static final String ABOUT = "About Berkeley Madonna...";
    public static final String REGISTER = "Register...";
    public static final String EXAMPLES = "Examples";
    public static final String HOWDOI = "How Do I";
    public static final String EQUATIONHELP = "Equation Help";
}
