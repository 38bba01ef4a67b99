package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class holds the collection of invalid devices and its validation results.
 * 
 */
public class DeviceValidation
{
    /**
     * Validation result for device set.
     */
    private DataValidator.Result deviceSetValidationResult;

    /**
     * Collection of devices and its validation result that failed validation.
     */
    private final Map<Integer, DeviceValidationResult> invalidDevices;

    /**
     * Collection that holds devices with same identifier which is used in the model selection page.
     */
    private final Map<String, List<Device>> devicesWithSameIdentifier;

    /**
     * Valid until setDevicesWithSameIdentifierErrorState sets the result of the identifier check.
     */
    private DataValidator.Result devicesWithSameIdentifierErrorState = new DataValidator.Result(true, "");

    /**
     * Constructor.
     * 
     * @param errorState {@link DataValidator.Result}
     */
    public DeviceValidation(final DataValidator.Result errorState)
    {
        // The same result object is stored as given; the device set check is only as valid as this
        // argument until setDeviceSetValidationResult replaces it.
        this.deviceSetValidationResult = errorState;
        this.invalidDevices = new HashMap<>();
        this.devicesWithSameIdentifier = new HashMap<>();
    }

    /**
     * <b>Get the {@link Map} of {@link Integer} as a key for {@link DeviceValidationResult} as a value that failed validation.</b>
     * 
     * <pre>
     * <code>
     * final Set&lt;Integer&gt; deviceKeys = getInvalidDevices().keySet();
     * </code>
     * </pre>
     * 
     * @return {@link Map}
     */
    public Map<Integer, DeviceValidationResult> getInvalidDevices()
    {
        // Returns the live map, so callers fill it directly; entries put here are what make
        // isValidationValid return false.
        return invalidDevices;
    }

    /**
     * Get the {@link List} of {@link Device} that has the same identifier that fails validation.
     * 
     * @return {@link Map}
     */
    public Map<String, List<Device>> getDevicesWithSameIdentifier()
    {
        // Returns the live map for callers to populate; nothing in this class reads it, so it does
        // not affect any validity check.
        return this.devicesWithSameIdentifier;
    }

    /**
     * Set the validation result for the device set.
     * 
     * @param deviceSetValidationResult {@link DataValidator.Result}
     */
    public void setDeviceSetValidationResult(DataValidator.Result deviceSetValidationResult)
    {
        this.deviceSetValidationResult = deviceSetValidationResult;
    }

    /**
     * Set the validation result for the device models which has a same identifier.
     * 
     * @param errorState
     */
    public void setDevicesWithSameIdentifierErrorState(DataValidator.Result errorState)
    {
        this.devicesWithSameIdentifierErrorState = errorState;

    }

    /**
     * <b>Checks if validation result returns valid.</b>
     * 
     * <pre>
     * Checks if any {@link DeviceValidationResult} has been recorded as invalid.
     * If the collection of invalid devices is not empty,
     * that means validation has failed for at least one device.
     * </pre>
     * 
     * @return boolean
     */
    public boolean isValidationValid()
    {
        // Validity depends only on the invalid-devices map; the device set result and the
        // same-identifier state are not consulted here.
        return invalidDevices.isEmpty();
    }

    /**
     * Returns an invalid result, if any.
     * 
     * @return {@link DataValidator.Result}
     */
    public DataValidator.Result getInvalidResultIfAny()
    {
        // Order sets priority: the device set result wins, then the same-identifier state, then
        // per-device results.
        if (!this.deviceSetValidationResult.isValid())
        {
            return this.deviceSetValidationResult;
        }

        if (!this.devicesWithSameIdentifierErrorState.isValid())
        {
            return this.devicesWithSameIdentifierErrorState;
        }

        if (!isValidationValid())
        {
            // HashMap iteration order is unspecified, so with several invalid devices the one
            // reported is arbitrary, not the lowest key.
            Set<Integer> deviceKeys = invalidDevices.keySet();
            for (Integer deviceKey : deviceKeys)
            {
                final DeviceValidationResult deviceValidationResult = invalidDevices.get(deviceKey);
                // Returns on the first entry, so only one device error ever reaches the caller.
                return deviceValidationResult.getErrorState();
            }
        }

        // Fresh valid result with a null second argument when all three checks pass.
        return new DataValidator.Result(true, null);
    }

}
