/*
 * Stand-in for libXray's DialerController interface (the Android binding of XRay-core), used
 * because that library cannot be had here. Written only from the project's caller
 * (com.k70369.vpn.android.xray.XRayNative), which implements it with a dynamic proxy and hands it
 * to LibXray.registerDialerController / LibXray.registerListenerController.
 */
package libXray;

/** Callback that lets the core ask the VPN service to protect a socket from the tunnel. */
public interface DialerController {
    /**
     * Protects the socket [fd] so its traffic bypasses the VPN.
     *
     * @return true when the socket was protected
     */
    boolean protectFd(long fd);
}
