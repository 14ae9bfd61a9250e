package com.belvora.chemoo.bean;

/**
 * Response carrying one address (the default address), or only the status code.
 */
public class AddrBean extends BaseBean {

    /**
     * Null when the response carries only the status code.
     */
    private AddrList.Data data;

    public AddrList.Data getData() {
        return data;
    }
}
