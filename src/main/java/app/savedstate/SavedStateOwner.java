package app.savedstate;

import androidx.savedstate.SavedStateRegistry;

import commodityId.ComponentOwner;

/**
 * Defines an object that has a {@link SavedStateRegistry}.
 */
public interface SavedStateOwner extends ComponentOwner {
    /**
     * Retrieves the {@link SavedStateRegistry} attached to this object.
     *
     * @return {@link SavedStateRegistry}
     */
    SavedStateRegistry getSavedStateRegistry();
}
