/*
 * A Serializable type that declares no fields or methods.
 */
package com.elranex.common.push.rest.pojo;

import java.io.Serializable;

public class IosCertPojo implements Serializable {

    private static final long serialVersionUID = 1L;

}
