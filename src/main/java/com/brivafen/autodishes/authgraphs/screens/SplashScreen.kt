/*
 * Shows a centered logo with a two-line caption on a white screen while a one-time effect waits,
 * then picks the next route from the stored refresh token. Without a token it goes to login; with
 * one it calls for the user profile and then goes to content, in that order, within the same
 * coroutine.
 */
package com.brivafen.autodishes.authgraphs.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.R
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import kotlinx.coroutines.delay

/** シンプルなSplashScreen */
@Composable
fun SplashScreen(
    onNavigateToLogin      : () -> Unit,
    onNavigateToContent    : () -> Unit,
    delayMillis            : Long = 1000L,
    authViewModel          : AuthViewModel = viewModel(factory = MyApplication.factory)
) {
    // Because the delay runs inside this effect, if the screen leaves composition before the delay
    // ends, the coroutine is cancelled and neither navigation callback fires.
    LaunchedEffect(Unit) {      // 「Unit」を依存関係に使用してこのLaunchedEffectを一度だけ起動する
        // 遅延させる（仮想的な読み込み画面）
        delay(delayMillis)

        // リフレッシュトークンがなければログインへ、あればプロフィール取得後にコンテンツへ
        if (!TokenManager.hasRefreshToken) {
            onNavigateToLogin()
        } else {
            authViewModel.getUserProfileFromServer()
            // Runs only after the profile call has returned.
            onNavigateToContent()
        }
    }

    // ロゴの表示
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFFFFF)),
        contentAlignment = Alignment.Center
    ) {
        // The column wraps its content and the box centers it, so the logo and caption stay
        // grouped at the middle of the screen.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The width is 40% of the screen width, so a 400dp-wide screen gives a 160dp logo, and
            // Fit sets the height from the image's aspect ratio.
            AsyncImage(
                model = R.drawable.autodishes_logo1_512,    // ImageRequestを省略
                contentDescription = "splash logo",
                modifier = Modifier.fillMaxWidth(0.4f),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
            Text(
                text = "~ by ~\nAlex Carter",
                modifier = Modifier
                    .padding(top = 16.dp),
                color = Color.DarkGray,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }

    }
}
