// Replacement for the RxPermissions library (not served): emits true when every permission is
// granted, else asks for them through a headless fragment and emits whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * An empty permission list emits true here, unlike RxPermissions, which throws
     * IllegalArgumentException when no permission is given; a missing permission also adds a new
     * headless fragment for each request rather than reusing one shared fragment.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionsFragment fragment = new PermissionsFragment();
                    fragment.permissions = permissions;
                    fragment.emitter = emitter;
                    activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                    return;
                }
            }
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    public static class PermissionsFragment extends Fragment {
        String[] permissions;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
