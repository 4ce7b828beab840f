/*
 * Runs the backup screen. onCreate loads a stored password and the backup file, onCreateView
 * builds the binding and fills the wallet and password fields, and onViewCreated attaches
 * listeners and the backup-list observer. The wallet field shows a "keys" argument when one is
 * given, otherwise the backup file's contents, or nothing. The syncBackup LiveData in the shared
 * ProgressViewModel drives the file list: each value rebuilds the adapter's list with that file
 * first, and the fragment posts backupFile itself when it exists. Click, touch and activity-result
 * handling go to helper objects that receive this fragment.
 */
package app.brilenor.embitwallet.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.EditTextWithAll
import app.databinding.EditTextListBinding
import app.transaction.ProgressViewModel
import app.wallet.BackupFileFilter
import app.wallet.FunctionComparator
import app.wallet.LastModifiedOrder
import app.wallet.ui.FileListAdapter
import account.BackupActivityResultCallback
import account.BackupClickListener
import account.ScrollLockTouchListener
import account.WalletImportClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Arrays

class BackupFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the helper objects given this fragment
     * can reach it through this public field.
     */
    var binding: EditTextListBinding? = null
    lateinit var progressViewModel: ProgressViewModel
    private lateinit var viewAdapter: FileListAdapter
    lateinit var backupLauncher: ActivityResultLauncher<Intent>
    lateinit var restoreLauncher: ActivityResultLauncher<Intent>
    lateinit var backupFile: File
    /**
     * Holds the "keys" argument read in onCreateView, or null when there are no arguments or no
     * such key.
     */
    var keysArgument: String? = null
    var password: String? = null
    /**
     * Updated only by the password TextWatcher, so it stays false until the password field is
     * first edited.
     */
    var passwordTooShort = false
    val sizeRange = IntRange(1, 16384)

    companion object {
        const val ZERO_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressViewModel = (requireActivity() as MainActivity).walletViewModel
        // lateinit fields are filled here because onCreateView and onViewCreated read them.
        backupFile = (MyApplication.appContext as MyApplication).backupFile
        val isMainNet = (MyApplication.appContext as MyApplication).isMainNet
        val secureSettings = (MyApplication.appContext as MyApplication).settings
        // The settings key and its fallback depend on isMainNet, so main and test networks keep
        // separate stored passwords.
        val secureString = if (isMainNet) "PwdMain" else "PwdTest"
        val secureStringDefault = if (isMainNet) "!password" else "password"
        password = secureSettings.getString(secureString, secureStringDefault)
        // Result launchers have to be registered before the fragment is started, which is why this
        // happens in onCreate and not on a click.
        backupLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                BackupActivityResultCallback(this, 0)
            )
        restoreLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                BackupActivityResultCallback(this, 1)
            )
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_backup, container, false)
        val root = view as ConstraintLayout
        // Look up the required child views, remembering which one is missing
        var missingId = R.id.fileInfoButton
        val fileInfoButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
        if (fileInfoButton != null) {
            missingId = R.id.file_list
            val fileList = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
            if (fileList != null) {
                missingId = R.id.fileOpenButton
                val fileOpenButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
                if (fileOpenButton != null) {
                    missingId = R.id.filePasteButton
                    val filePasteButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
                    if (filePasteButton != null) {
                        missingId = R.id.fileWriteButton
                        val fileWriteButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
                        if (fileWriteButton != null) {
                            missingId = R.id.linearLayout0
                            // linearLayout0, linearLayout1, strLocal and walletInputLayout are
                            // only checked for presence and are not stored in the binding.
                            if (ViewBindings.findChildViewById<LinearLayout>(view, missingId) != null) {
                                missingId = R.id.linearLayout1
                                if (ViewBindings.findChildViewById<LinearLayout>(view, missingId) != null) {
                                    missingId = R.id.passwordInformation
                                    val passwordInformation =
                                        ViewBindings.findChildViewById<EditTextWithAll>(view, missingId)
                                    if (passwordInformation != null) {
                                        missingId = R.id.passwordInputLayout
                                        val passwordInputLayout =
                                            ViewBindings.findChildViewById<TextInputLayout>(view, missingId)
                                        if (passwordInputLayout != null) {
                                            missingId = R.id.strLocal
                                            if (ViewBindings.findChildViewById<MaterialTextView>(view, missingId) != null) {
                                                missingId = R.id.walletInformation
                                                val walletInformation =
                                                    ViewBindings.findChildViewById<EditTextWithAll>(view, missingId)
                                                if (walletInformation != null) {
                                                    missingId = R.id.walletInputLayout
                                                    if (ViewBindings.findChildViewById<TextInputLayout>(view, missingId) != null) {
                                                        binding = EditTextListBinding(
                                                            root,
                                                            fileInfoButton,
                                                            fileList,
                                                            fileOpenButton,
                                                            filePasteButton,
                                                            fileWriteButton,
                                                            passwordInformation,
                                                            passwordInputLayout,
                                                            walletInformation
                                                        )
                                                        // The password is set before the TextWatcher is
                                                        // attached in onViewCreated, so this text does not
                                                        // trigger the length check.
                                                        binding!!.passwordInformation.setText(password)
                                                        // The adapter gets the wallet field, so list items
                                                        // can act on that field directly.
                                                        viewAdapter = FileListAdapter(
                                                            this,
                                                            binding!!.walletInformation
                                                        )
                                                        val rv = binding!!.recyclerView
                                                        rv.setHasFixedSize(true)
                                                        rv.layoutManager = LinearLayoutManager(requireActivity())
                                                        rv.adapter = viewAdapter
                                                        rv.addItemDecoration(
                                                            DividerItemDecoration(
                                                                rv.context,
                                                                DividerItemDecoration.VERTICAL
                                                            )
                                                        )
                                                        // When the file is missing, the text starts empty.
                                                        val backupString = if (backupFile.exists()) {
                                                            val stream: InputStream = FileInputStream(backupFile)
                                                            val bytes: ByteArray? = try {
                                                                // The buffer is sized from available() and filled by
                                                                // a single read(), so the text holds whatever that
                                                                // one read returned.
                                                                val buffer = ByteArray(stream.available())
                                                                stream.read(buffer)
                                                                buffer
                                                            } catch (e: IOException) {
                                                                // On a read failure bytes is null and the text starts
                                                                // empty, as with no backup file.
                                                                null
                                                            } finally {
                                                                // The close runs in finally so the stream is
                                                                // released even after a read failure; a failing
                                                                // close is ignored.
                                                                try {
                                                                    stream.close()
                                                                } catch (e: IOException) {
                                                                }
                                                            }
                                                            // The bytes are decoded as UTF-8, and a null from a
                                                            // failed read becomes an empty string.
                                                            bytes?.let { String(it, Charsets.UTF_8) } ?: ""
                                                        } else ""
                                                        // A "keys" argument, when present, takes precedence
                                                        // over the backup file's contents in the wallet
                                                        // field.
                                                        keysArgument = if (this.arguments != null) requireArguments().getString("keys") else null
                                                        binding!!.walletInformation.setText(keysArgument ?: backupString)
                                                        // Clearing focus keeps the wallet field from holding
                                                        // input focus when the screen opens.
                                                        binding!!.walletInformation.clearFocus()

                                                        return binding!!.root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Thrown when any lookup above returned null, naming that view's resource.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two ScrollLockTouchListener instances are used, one on the root and one on the wallet
        // field, told apart by the integer argument.
        view.setOnTouchListener(ScrollLockTouchListener(this, 0))
        binding!!.walletInformation.setOnTouchListener(ScrollLockTouchListener(this, 1))
        binding!!.passwordInformation.addTextChangedListener(object : TextWatcher {
            // A length of 8 or more clears the error. For example, 7 characters show the
            // passwordWeak error and set passwordTooShort, and 8 characters clear both.
            override fun afterTextChanged(e: Editable) {
                if (e.toString().length >= 8) {
                    binding!!.passwordInputLayout.isErrorEnabled = false
                    passwordTooShort = false
                } else {
                    binding!!.passwordInputLayout.error = getString(R.string.passwordWeak)
                    passwordTooShort = true
                }
            }

            override fun beforeTextChanged(
                t: CharSequence,
                st: Int,
                c: Int,
                a: Int
            ) {
            }

            override fun onTextChanged(t: CharSequence, st: Int, b: Int, c: Int) {
            }
        })
        // The paste and open buttons share BackupClickListener, and the info and write buttons
        // share WalletImportClickListener; the integer picks the action in each.
        binding!!.filePasteButton.setOnClickListener(
            BackupClickListener(
                this,
                1
            )
        )
        binding!!.fileOpenButton.setOnClickListener(
            BackupClickListener(
                this,
                0
            )
        )
        binding!!.fileInfoButton.setOnClickListener(
            WalletImportClickListener(
                this,
                view,
                0
            )
        )
        binding!!.fileWriteButton.setOnClickListener(
            WalletImportClickListener(
                this,
                view,
                1
            )
        )
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and the binding is null.
        progressViewModel.syncBackup.observe(viewLifecycleOwner) { f: File ->
            val backupFiles = MyApplication.appContext.filesDir
                .listFiles(BackupFileFilter(1))
            // Files matching BackupFileFilter(1) are ordered by LastModifiedOrder before the
            // posted file is appended.
            Arrays.sort(backupFiles, FunctionComparator(LastModifiedOrder))
            val backupFileList = ArrayList(listOf(*backupFiles))
            backupFileList.add(f)
            // Reversing after the append puts the posted file first. For example, sorted [a, b]
            // plus f gives [a, b, f], and after reversing the list is [f, b, a].
            backupFileList.reverse()
            // The adapter's list is replaced in place and then refreshed with
            // notifyDataSetChanged.
            viewAdapter.files.clear()
            viewAdapter.files.addAll(backupFileList)
            if (viewAdapter.files.size > ZERO_VALUE) {
                viewAdapter.notifyDataSetChanged()
            }
        }
        // Posting the existing backup file fires the observer above, which fills the list when the
        // view starts.
        if (backupFile.exists()) {
            progressViewModel.syncBackup.value = backupFile
        }

}

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding views after they are destroyed.
        binding = null
    }

}
