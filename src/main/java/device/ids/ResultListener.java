package device.ids;

/**
 * Answer of an asynchronous device lookup: a result code and the value found.
 */
public interface ResultListener {

    /**
     * DeviceInfo.requestAdvertisingId uses code 0 for success and -1 for failure.
     */
    void onResult(int code, String value);
}
