// Stand-in for the Unity engine's UnityPlayerNativeActivity (Unity can't run here): the native
// variant of Unity's activity, which behaves as UnityPlayerActivity does here.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
