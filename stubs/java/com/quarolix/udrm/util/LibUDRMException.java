/*
 * Stand-in for the vendor's UDRM agent library (com.quarolix.udrm.util), which no registry
 * serves: the checked exception LibUDRMPlayer.getInstance may throw. The stand-in never throws it;
 * LibUDRM and UDRMPlaylistProxy only catch it.
 */
package com.quarolix.udrm.util;

public class LibUDRMException extends Exception {

    private static final long serialVersionUID = 1L;
}
