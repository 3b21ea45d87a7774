/*
 * Empty final class; ReceiverThread keeps a public field of it.
 */
package jp.selvedex.avsoft.android.a;

public final class ClientStub {
}
