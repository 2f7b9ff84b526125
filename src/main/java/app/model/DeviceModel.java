package app.model;

/**
 * A device that a lookup found, handed to DeviceCallback.onResult with its name. Its callers read
 * no members of it.
 */
public class DeviceModel {
}
