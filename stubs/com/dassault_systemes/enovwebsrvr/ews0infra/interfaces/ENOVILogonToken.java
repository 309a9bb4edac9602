// Stand-in for the ENOVIA portal's interface ENOVILogonToken: a logged-on user's token.
package com.dassault_systemes.enovwebsrvr.ews0infra.interfaces;

public interface ENOVILogonToken
{
}
