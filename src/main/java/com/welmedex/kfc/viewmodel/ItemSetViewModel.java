/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.welmedex.kfc.viewmodel;

import androidx.lifecycle.ViewModel;

public class ItemSetViewModel extends ViewModel {
}
