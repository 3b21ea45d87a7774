/*
 * Keeps registered tokens in a list whose emptiness is the foreground state; register and
 * unregister are the only methods that change it. onAcquired and onReleased are declared for
 * tokens but never called in this class, and the two static hooks leave the list alone.
 */
package jp.selvedex.avsoft.android.controlapp.common;

import java.util.ArrayList;

/**
 * The app is in foreground while at least one token is registered. A token is told before it is
 * added and after it is removed, so the first registration and the last unregistration both see
 * no foreground.
 */
public class ForegroundManager
{
  private final ArrayList<Token> tokens = new ArrayList<Token>();

  public interface Token
  {
    void onAcquired();

    void onRegistered(ForegroundManager fm);

    void onReleased();

    void onUnregistered(ForegroundManager fm);
  }

  public boolean isForeground()
  {
    return !this.tokens.isEmpty();
  }

  public void register(Token token)
  {
    token.onRegistered(this);
    this.tokens.add(token);
  }

  public void unregister(Token token)
  {
    // ArrayList.remove drops only the first equal entry, so a token registered twice needs two
    // unregisters. A token that was never registered is still told onUnregistered.
    this.tokens.remove(token);
    token.onUnregistered(this);
  }

  // Pause and resume need nothing here; start and stop drive the tokens.
  public static void onAppBackground()
  {
  }

  public static void onAppForeground()
  {
  }
}
