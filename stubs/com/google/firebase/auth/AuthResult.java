// Stand-in for Firebase Auth's AuthResult: the signed-in user of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
