/*
 * Fetches static page content by an integer key through StaticPagesRepository. The content is
 * observed through the LiveData that onStaticPageResponceSuccess() returns from the repository.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.model.StaticPagesContent;
import com.welmedex.kfc.repository.StaticPagesRepository;

public class StaticPagesViewModel extends AndroidViewModel {

    private static final String TAG = StaticPagesViewModel.class.getSimpleName();

    private StaticPagesRepository staticPagesRepository;

    private MutableLiveData<StaticPagesContent> staticPagesContentMutableLiveData = new MutableLiveData<>();

    public StaticPagesViewModel(@NonNull Application application) {
        super(application);
        staticPagesRepository = new StaticPagesRepository(application);
    }

    public LiveData<StaticPagesContent> onStaticPageResponceSuccess() {
        return staticPagesRepository.staticPageResponce();
    }

    /**
     * The key is passed unchanged, and the response is delivered to the repository's LiveData
     * rather than returned.
     */
    public void getStaticPage(int key) {
        staticPagesRepository.getStaticPage(key);
    }
}
