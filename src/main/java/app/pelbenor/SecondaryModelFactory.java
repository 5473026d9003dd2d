/*
 * Creates the download, login, site list or sites view model chosen by the kind given at
 * construction, wiring each from the owner's shared stores. Asking an instance for any class other
 * than its own throws IllegalArgumentException.
 */
package app.pelbenor;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.history.SitesViewModel;
import app.login.LoginViewModel;
import app.startpage.SiteListViewModel;

import download.ui.DownloadViewModel;

public final class SecondaryModelFactory implements ViewModelProvider.Factory {
  public final int kind;
  public final AppComponents owner;

  public SecondaryModelFactory(AppComponents owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override public ViewModel create(Class modelClass) {
    switch (kind) {
      case 0:
        // Class checks use identity, so subclasses of the expected model are rejected.
        if (modelClass != DownloadViewModel.class) {
          throw new IllegalArgumentException("Unsupported download model");
        }
        return (ViewModel) modelClass.cast(new DownloadViewModel(owner.teenModeStore, owner.mainHandler));
      case 1:
        if (modelClass != LoginViewModel.class) {
          // Kinds 1, 2 and the default share this message, so the exception text alone does not
          // show which kind failed.
          throw new IllegalArgumentException("Unsupported native model");
        }
        // getApiClient is called anew on each creation. ClockSource kind 1 hands the model the
        // boot-relative elapsed clock rather than the wall clock.
        return (ViewModel) modelClass.cast(new LoginViewModel(owner.getApiClient(), new ClockSource(1)));
      case 2:
        if (modelClass != SiteListViewModel.class) {
          throw new IllegalArgumentException("Unsupported native model");
        }
        return (ViewModel) modelClass.cast(new SiteListViewModel(
            owner.contentStore,
            owner.usageStore,
            owner.usageRemote,
            owner.mainHandler));
      default:
        // This branch serves every kind other than 0, 1 and 2, and builds the sites model from the
        // usage store and main handler only.
        if (modelClass != SitesViewModel.class) {
          throw new IllegalArgumentException("Unsupported native model");
        }
        return (ViewModel) modelClass.cast(new SitesViewModel(owner.usageStore, owner.mainHandler));
    }
  }
}
