package androidx.databinding;

/**
 * The interface the data binding compiler writes for each app: the holder of binding adapters.
 * This app has none, so it declares nothing; ViewDataBinding's signatures name it.
 */
public interface DataBindingComponent {
}
