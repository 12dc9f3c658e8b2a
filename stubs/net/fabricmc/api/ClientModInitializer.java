package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint type, which no registry serves: the loader calls
 * onInitializeClient() on each client entrypoint that fabric.mod.json names.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
