/*
 * Draws the login form without holding its values. The account, password and remember flag, and
 * every callback, come from the caller, and only password visibility is kept here. LoginUiState
 * drives the rest: isLoading disables both fields, the checkbox and the button, and swaps the
 * button label for a spinner. A non-null error is turned into text by loginErrorText and shown
 * above the button. The column scrolls and is padded for the status bar and the keyboard, so the
 * fields stay reachable when the IME opens.
 */
package com.k70369.vpn.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.k70369.vpn.ui.StatusBarIconAppearance
import com.k70369.vpn.ui.theme.BluePrimary
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.ErrorRed
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_app_name
import seldaren.vpnshared.generated.resources.cn_content_description_hide_password
import seldaren.vpnshared.generated.resources.cn_content_description_show_password
import seldaren.vpnshared.generated.resources.cn_login_button
import seldaren.vpnshared.generated.resources.cn_login_password_label
import seldaren.vpnshared.generated.resources.cn_login_password_placeholder
import seldaren.vpnshared.generated.resources.cn_login_username_label
import seldaren.vpnshared.generated.resources.cn_login_username_placeholder
import seldaren.vpnshared.generated.resources.k2_booster_eye_hidden
import seldaren.vpnshared.generated.resources.k2_booster_eye_visible
import seldaren.vpnshared.generated.resources.k2_booster_shield
import seldaren.vpnshared.generated.resources.login_error_empty
import seldaren.vpnshared.generated.resources.login_error_invalid_credentials
import seldaren.vpnshared.generated.resources.login_error_merchant_disabled
import seldaren.vpnshared.generated.resources.login_error_network
import seldaren.vpnshared.generated.resources.login_error_rate_limited
import seldaren.vpnshared.generated.resources.login_error_unknown
import seldaren.vpnshared.generated.resources.login_title
import seldaren.vpnshared.generated.resources.remember_credentials
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The login form drawn from [uiState]; the field values live with the caller. The button is
 * disabled and shows a spinner while a login is in flight.
 */
@Composable
fun LoginContent(
    uiState: LoginUiState,
    account: String,
    onAccountChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    rememberCredentials: Boolean,
    onRememberCredentialsChange: (Boolean) -> Unit,
    onLogin: () -> Unit,
) {
    // The screen has a light background, so dark status bar icons are requested.
    // StatusBarIconAppearance applies this to the window after each recomposition.
    StatusBarIconAppearance(darkIcons = true)
    // Visibility lives here because only the trailing icon and the transformation read it.
    // rememberSaveable keeps it across recreation.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }

    // Modifier order matters. The background is drawn before the inset padding, so LightBackground
    // also fills behind the status bar. statusBarsPadding and imePadding come before
    // verticalScroll, so the scroll viewport shrinks when the keyboard opens. The final padding
    // lies inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LightBackground)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The shield image uses the app name as its content description, so screen readers
        // announce it as the app.
        Image(
            painter = painterResource(Res.drawable.k2_booster_shield),
            contentDescription = stringResource(Res.string.cn_app_name),
            modifier = Modifier.size(88.dp),
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(Res.string.login_title),
            color = DarkSlate,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(32.dp))

        // singleLine keeps the account on one line, and KeyboardType.Email asks the IME for an
        // email-style layout.
        OutlinedTextField(
            value = account,
            onValueChange = onAccountChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.cn_login_username_label)) },
            placeholder = { Text(stringResource(Res.string.cn_login_username_placeholder)) },
            singleLine = true,
            enabled = !uiState.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation only masks what is drawn, so the value passed to
        // onPasswordChange and held by the caller is still the plain text.
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.cn_login_password_label)) },
            placeholder = { Text(stringResource(Res.string.cn_login_password_placeholder)) },
            singleLine = true,
            enabled = !uiState.isLoading,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                // The eye shows the current state; its description names what a tap does.
                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    Image(
                        painter = painterResource(
                            if (passwordVisible) Res.drawable.k2_booster_eye_visible else Res.drawable.k2_booster_eye_hidden,
                        ),
                        contentDescription = stringResource(
                            if (passwordVisible) {
                                Res.string.cn_content_description_hide_password
                            } else {
                                Res.string.cn_content_description_show_password
                            },
                        ),
                        modifier = Modifier.size(22.dp),
                    )
                }
            },
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox is controlled: it shows rememberCredentials and reports taps to
            // onRememberCredentialsChange, so it moves only after the caller updates that value.
            Checkbox(
                checked = rememberCredentials,
                onCheckedChange = onRememberCredentialsChange,
                enabled = !uiState.isLoading,
                colors = CheckboxDefaults.colors(checkedColor = BluePrimary),
            )
            Text(
                text = stringResource(Res.string.remember_credentials),
                color = MediumSlate,
                fontSize = 14.sp,
            )
        }

        // The spacer and the error text are composed only while error is non-null, so showing or
        // clearing an error shifts the button down or up.
        uiState.error?.let { error ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = loginErrorText(error),
                modifier = Modifier.fillMaxWidth(),
                color = ErrorRed,
                fontSize = 14.sp,
            )
        }

        Spacer(Modifier.height(24.dp))
        // onLogin takes no arguments, so the caller must submit the account and password it holds
        // itself.
        Button(
            onClick = onLogin,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = !uiState.isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White),
        ) {
            // While loading, a 22dp white spinner replaces the label inside the 50dp button, and
            // the disabled button cannot be tapped again.
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(stringResource(Res.string.cn_login_button), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Each error has its own text; the debug text is shown as it is. */
@Composable
private fun loginErrorText(error: LoginError): String = when (error) {
    // The when has no else branch, so it compiles only while it covers every LoginError case, and
    // a new case needs a branch here. Unknown and GenericFailure both map to the same generic
    // text, so Unknown's own data is not shown. DebugMessage text is shown untranslated.
    LoginError.Empty -> stringResource(Res.string.login_error_empty)
    LoginError.InvalidCredentials -> stringResource(Res.string.login_error_invalid_credentials)
    LoginError.MerchantDisabled -> stringResource(Res.string.login_error_merchant_disabled)
    LoginError.RateLimited -> stringResource(Res.string.login_error_rate_limited)
    LoginError.Network -> stringResource(Res.string.login_error_network)
    is LoginError.Unknown,
    LoginError.GenericFailure -> stringResource(Res.string.login_error_unknown)
    is LoginError.DebugMessage -> error.message
}
