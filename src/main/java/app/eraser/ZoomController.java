package app.eraser;

/**
 * Zoom state holder of the eraser view; EraserView keeps a field of this type and sets none.
 */
public class ZoomController {
}
