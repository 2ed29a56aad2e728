// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.servlet.SecureRemoteServiceInterface;

import org.apache.cayenne.remote.RemoteService;

/**
 * Both interfaces answered at the secure address; Hessian dispatches by method name.
 */
public interface StandInAPI extends RemoteService, SecureRemoteServiceInterface {
}
