package net.fenrelix.luckycalendar.api.model;

/**
 * The reply envelope {code, msg, data, ext}; data is the payload, ext carries server instructions.
 */
public class JsonObjectHolder<T> extends BaseJsonHolder {
    T data;
    ExtInfo ext;

    public T getData() {
        return data;
    }

    public ExtInfo getExt() {
        return ext;
    }
}
