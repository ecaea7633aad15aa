package com.elranex.common.server.pojo;

import java.io.Serializable;

/**
 * Base class of every request entity sent as a JSON body.
 */
public abstract class BaseRequest implements Serializable {

    /**
     * This id covers only this class; each subclass declares its own.
     */
    private static final long serialVersionUID = -2317470374531201571L;

}
