package com.g1.dcg.server.security;

/**
 * A user account of the server.
 */
public class UserAccount {
}
