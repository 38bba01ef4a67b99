package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;

/**
 * This class holds the {@link DataValidator.Result} for a {@link Device}
 * 
 */
public class DeviceValidationResult
{
    /**
     * {@link Device}
     */
    private final Device device;

    /**
     * {@link DataValidator.Result}
     */
    private DataValidator.Result errorState;

    /**
     * Constructor.
     * 
     * @param device {@link Device}
     * @param errorState Error state
     */
    public DeviceValidationResult(final Device device, final DataValidator.Result errorState)
    {
        // Device is fixed for the life of this result; only the error state can be replaced.
        this.device = device;
        this.errorState = errorState;
    }

    /**
     * Get the {@link Device}.
     * 
     * @return {@link Device}
     */
    public Device getDevice()
    {
        return device;
    }

    /**
     * Set the {@link DataValidator.Result errorState}.
     * 
     * @param errorState {@link DataValidator.Result}
     */
    public void setErrorState(DataValidator.Result errorState)
    {
        // Lets a caller update a device's outcome in place without replacing its entry in the
        // invalid-devices map.
        this.errorState = errorState;
    }

    /**
     * Get the {@link DataValidator.Result}.
     *
     * @return {@link DataValidator.Result}
     */
    public DataValidator.Result getErrorState()
    {
        return errorState;
    }
}
