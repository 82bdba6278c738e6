/*
 * Lazy process-wide singleton that holds one selected id, starting at -1 until setSelectedId is
 * called; getInstance does no locking, so two threads calling it at once could each create an
 * instance.
 */
package app.config;

public class ClassSelection {

    public static ClassSelection instance;
    public int selectedId = -1;

    public static ClassSelection getInstance(){
        if(instance==null)
            instance = new ClassSelection();

        return instance;
    }


    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
}
