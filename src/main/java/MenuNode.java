import java.util.Vector;

// Per-row menu state.
final class MenuNode {
    public int y;
    public int x;
    public int level;
    public String label;
    public Vector children;
    public int kind;
    public boolean active;
    
    /**
     * The owner argument is not stored; x and y start at zero and active at true.
     */
    public MenuNode(ReaderMenu owner, int level, String label, Vector children, int kind)
    {
        this.level = level;
        this.label = label;
        this.children = children;
        this.kind = kind;
        this.active = true;
    }
}
