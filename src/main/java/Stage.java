import engine.battle.Battlefield;

// The camera over a scene of cols x rows cells; it stays inside the scene.
public class Stage {

    private static int cols;
    private static int rows;
    private static int cell;
    private static int index;

    // A new scene: the camera on its middle cell.
    public static void begin(int cols, int rows, int cell) {
        Stage.cols = cols;
        Stage.rows = rows;
        Stage.cell = cell;
        setIndex(rows / 2 * cols + cols / 2);
        reset();
    }

    // The cell the camera looks at.
    public static void setIndex(int n) {
        index = n;
    }

    // Centres the camera on that cell.
    public static void reset() {
        Battlefield.cameraX = clamp((index % cols) * cell + cell / 2 - GameCanvas.screenWidth / 2, cols * cell - GameCanvas.screenWidth);
        Battlefield.cameraY = clamp((index / cols) * cell + cell / 2 - GameCanvas.screenHeight / 2, rows * cell - GameCanvas.screenHeight);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
