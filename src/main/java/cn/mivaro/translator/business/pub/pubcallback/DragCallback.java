package cn.mivaro.translator.business.pub.pubcallback;

/**
 * Receives a drop as start and end positions and exposes an edit-mode flag.
 */
public interface DragCallback {

    void onDrop(int start, int end);
    boolean isEditMode();
    void setEditMode(boolean editMode);
}
