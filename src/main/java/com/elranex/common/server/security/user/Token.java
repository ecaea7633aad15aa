package com.elranex.common.server.security.user;

import com.elranex.common.location.pojo.ClientType;

import java.io.Serializable;

/**
 * A user's token: who it is for (uid, aid), on which client, and when it was made.
 */
public abstract class Token implements Serializable {

    private static final long serialVersionUID = -4556183431374620325L;

    protected String uid;

    protected String aid;

    protected String clientId;

    protected ClientType clientType;

    protected long createdTime;

    /**
     * Leaves every field null and createdTime at 0.
     */
    public Token() {
    }

    public Token(String uid, String aid, String clientId, ClientType clientType) {
        this.uid = uid;
        this.aid = aid;
        this.clientId = clientId;
        this.clientType = clientType;
        // Taken from the wall clock when the token is built, in milliseconds since the epoch;
        // callers cannot pass it.
        this.createdTime = System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getAid() {
        return aid;
    }

    public String getClientId() {
        return clientId;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * @return the token as the string handed to the client
     */
    public abstract String toCipherString();

}
