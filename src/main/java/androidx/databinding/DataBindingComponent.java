package androidx.databinding;

/**
 * The component interface that Android's data-binding compiler writes for each app (there is no
 * such compiler in this Maven build). No binding adapter of this app needs one, so it is empty.
 */
public interface DataBindingComponent {
}
