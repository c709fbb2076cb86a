package torrelix.util;

/**
 * Constants shared by Soapkit and its helpers; none are needed yet.
 */
public interface SoapkitConstants {
}
