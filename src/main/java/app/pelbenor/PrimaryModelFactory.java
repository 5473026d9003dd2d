/*
 * Builds view models for several screens from shared application components, with the kind given
 * at construction fixing the one model class each instance can create. A request for any other
 * class throws IllegalArgumentException, so each factory must be paired with its matching model.
 * Each model takes its dependencies straight from the owner's fields, and most also get the
 * owner's main handler.
 */
package app.pelbenor;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.feedback.FeedbackViewModel;
import app.search.TodayViewModel;

import app.sites.ListState;

import explore.ExploreViewModel;

public final class PrimaryModelFactory implements ViewModelProvider.Factory {
  public final int kind;
  public final AppComponents owner;

  public PrimaryModelFactory(AppComponents owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override public ViewModel create(Class modelClass) {
    switch (kind) {
      case 0:
        // The check compares classes by identity, so a subclass of ListState is rejected too.
        if (modelClass != ListState.class) {
          throw new IllegalArgumentException("Unsupported bookmark model");
        }
        return (ViewModel) modelClass.cast(new ListState(owner.teenSitesCache, owner.mainHandler));
      case 1:
        if (modelClass != FeedbackViewModel.class) {
          throw new IllegalArgumentException("Unsupported feedback model");
        }
        return (ViewModel) modelClass.cast(new FeedbackViewModel(owner.mainCache));
      case 2:
        if (modelClass != ExploreViewModel.class) {
          throw new IllegalArgumentException("Unsupported explore model");
        }
        return (ViewModel) modelClass.cast(new ExploreViewModel(owner.exploreStore, owner.mainHandler));
      default:
        // This branch serves every kind other than 0, 1 and 2.
        if (modelClass != TodayViewModel.class) {
          throw new IllegalArgumentException("Unsupported native model");
        }
        return (ViewModel) modelClass.cast(new TodayViewModel(
            owner.usageStore,
            owner.usageRemote,
            owner.todayStore,
            owner.mainHandler));
    }
  }
}
