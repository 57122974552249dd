// Stand-in for the app-security library's Authenticator: the authentication provider that a
// security filter instance is configured with.
package com.adventnet.iam.security;

public interface Authenticator
{
}
