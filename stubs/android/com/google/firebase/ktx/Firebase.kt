/*
 * Stand-in for Firebase common KTX (com.google.firebase:firebase-common-ktx).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's Firebase service. It has only what the app uses: the Firebase object that KTX
 * extensions such as Firebase.analytics hang on.
 */
package com.google.firebase.ktx

/** Entry point that Firebase KTX extension members are declared on. */
object Firebase
