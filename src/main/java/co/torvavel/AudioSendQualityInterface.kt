/*
 * Declares AudioSendQualityInterface, which has no members and no body.
 */
package co.torvavel

public interface AudioSendQualityInterface
