/*
 * Application-scoped view model that adds nothing to BaseViewModel; restricted to library-group
 * use.
 */
package app.viewmodel;

import app.base.BaseViewModel;

import android.app.Application;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AppViewModel extends BaseViewModel {
  public AppViewModel(Application application) {
    super(application);
  }
}
