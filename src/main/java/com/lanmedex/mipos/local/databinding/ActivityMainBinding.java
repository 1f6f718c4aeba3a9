/*
 * Turns the activity_main layout into one object with a typed field for each view that the
 * activity uses. The two inflate overloads create the layout and pass its root to bind, which
 * looks up each view by id in a fixed order. The root itself, cast to DrawerLayout, fills both
 * rootView and drawerLayout. If any lookup fails, bind stops at that view and throws a
 * NullPointerException naming its resource, so a half-filled binding can never exist.
 */
package com.lanmedex.mipos.local.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedex.mipos.local.R;

/**
 * The fields are final and have no setters, so a new root view needs a new bind call rather than
 * changing this instance.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as the public drawerLayout field; it is kept separately only so getRoot can return
   * it.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button clearDataButton;

  @NonNull
  public final Button closeDrawerButton;

  @NonNull
  public final ScrollView configDrawer;

  @NonNull
  public final TextView defaultHint;

  /**
   * Not looked up by id like the others: bind fills it by casting the root view.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final Button errorSettingsButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView insecureWarning;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CheckBox pullToRefreshCheck;

  @NonNull
  public final Button reloadButton;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText serverUrlInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull Button clearDataButton,
      @NonNull Button closeDrawerButton, @NonNull ScrollView configDrawer,
      @NonNull TextView defaultHint, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView errorMessage, @NonNull Button errorSettingsButton,
      @NonNull TextView errorText, @NonNull TextView errorTitle, @NonNull LinearLayout errorView,
      @NonNull TextView infoText, @NonNull TextView insecureWarning,
      @NonNull ProgressBar progressBar, @NonNull CheckBox pullToRefreshCheck,
      @NonNull Button reloadButton, @NonNull Button resetButton, @NonNull Button retryButton,
      @NonNull Button saveButton, @NonNull EditText serverUrlInput,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull WebView webView) {
    this.rootView = rootView;
    this.clearDataButton = clearDataButton;
    this.closeDrawerButton = closeDrawerButton;
    this.configDrawer = configDrawer;
    this.defaultHint = defaultHint;
    this.drawerLayout = drawerLayout;
    this.errorMessage = errorMessage;
    this.errorSettingsButton = errorSettingsButton;
    this.errorText = errorText;
    this.errorTitle = errorTitle;
    this.errorView = errorView;
    this.infoText = infoText;
    this.insecureWarning = insecureWarning;
    this.progressBar = progressBar;
    this.pullToRefreshCheck = pullToRefreshCheck;
    this.reloadButton = reloadButton;
    this.resetButton = resetButton;
    this.retryButton = retryButton;
    this.saveButton = saveButton;
    this.serverUrlInput = serverUrlInput;
    this.swipeRefresh = swipeRefresh;
    this.webView = webView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the returned root is attached to nothing; the caller must attach it, for
   * example with setContentView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because inflating with true would return the parent
    // rather than the new layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Calling with attachToParent true and a null parent fails here with a NullPointerException,
    // so a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error can name it.
    int id;
    // Each break leaves this labelled block early, skipping the return, with id still set to the
    // view that was not found.
    missingId: {
      id = R.id.clearDataButton;
      // The generic return type is inferred from the variable, so a view with this id but of
      // another class fails with a ClassCastException here rather than with the missing-view
      // error.
      Button clearDataButton = ViewBindings.findChildViewById(rootView, id);
      if (clearDataButton == null) {
        break missingId;
      }

      id = R.id.closeDrawerButton;
      Button closeDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (closeDrawerButton == null) {
        break missingId;
      }

      id = R.id.configDrawer;
      ScrollView configDrawer = ViewBindings.findChildViewById(rootView, id);
      if (configDrawer == null) {
        break missingId;
      }

      id = R.id.defaultHint;
      TextView defaultHint = ViewBindings.findChildViewById(rootView, id);
      if (defaultHint == null) {
        break missingId;
      }

      // An unchecked cast: a layout whose root is not a DrawerLayout throws a ClassCastException
      // before any later view is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorSettingsButton;
      Button errorSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (errorSettingsButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.errorView;
      LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.insecureWarning;
      TextView insecureWarning = ViewBindings.findChildViewById(rootView, id);
      if (insecureWarning == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.pullToRefreshCheck;
      CheckBox pullToRefreshCheck = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshCheck == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      Button reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.serverUrlInput;
      EditText serverUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlInput == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so getRoot() and drawerLayout always
      // refer to the same view.
      return new ActivityMainBinding((DrawerLayout) rootView, clearDataButton, closeDrawerButton,
          configDrawer, defaultHint, drawerLayout, errorMessage, errorSettingsButton, errorText,
          errorTitle, errorView, infoText, insecureWarning, progressBar, pullToRefreshCheck,
          reloadButton, resetButton, retryButton, saveButton, serverUrlInput, swipeRefresh, webView);
    }
    // getResourceName gives the full "package:type/entry" form, so a missing web view is reported
    // as "Missing required view with ID: com.lanmedex.mipos.local:id/webView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
