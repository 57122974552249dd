package com.adventnet.iam;

/**
 * Photos of users; addPhoto is carried out by IAMProxy itself (an upload, not a remote call).
 */
public interface PhotoAPI {

    public boolean addPhoto(long zuid, byte[] photo) throws IAMException;
}
