/*
 * Stand-in for the VServ ad-network SDK's VservManager, which can't be had. It shows no ad: at
 * start it hands on to the game as the SDK does after its interstitial, at the end it ends the
 * MIDlet.
 */
package game;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        Arkanoid app = (Arkanoid) midlet;
        app.constructorMainApp();
        app.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
