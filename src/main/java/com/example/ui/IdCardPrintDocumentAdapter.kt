/*
 * Renders one student's ID card as a single-page PDF through the Android print framework. onLayout
 * builds a fresh PrintedPdfDocument for the chosen attributes and reports one page. onWrite then
 * draws that page and streams it to the destination. The pdfDocument field carries the document
 * between those calls and is cleared after every write; a later write without a new layout (a
 * preview, then the print) draws into a new document for the last layout's attributes.
 * drawPrintLayout places the page text and cut boxes, then calls drawCardFront and drawCardBack,
 * which share one coordinate scheme in points.
 */
package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument

import java.io.FileOutputStream
import java.io.IOException

/**
 * Card content is fixed for the adapter's lifetime; a null photoBitmap is replaced by a grey
 * placeholder, while qrBitmap is always drawn and only the first four rules print.
 */
class IdCardPrintDocumentAdapter(
    private val context: Context,
    private val studentName: String,
    private val studentRef: String,
    private val className: String,
    private val department: String,
    private val emergencyContact: String,
    private val qrBitmap: Bitmap,
    private val photoBitmap: Bitmap?,
    private val rules: List<String>
) : PrintDocumentAdapter() {

    /**
     * Set by onLayout, then read and released by onWrite; null means no layout has run since the
     * last write.
     */
    private var pdfDocument: PrintedPdfDocument? = null

    /** The attributes of the last layout, kept for writes that follow it. */
    private var layoutAttributes: PrintAttributes? = null

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // A cancelled layout reports back before reassigning, leaving any earlier document in
        // place.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }

        // A new document per layout picks up the current page size and margins from newAttributes;
        // one that no write has used yet is closed first.
        pdfDocument?.close()
        layoutAttributes = newAttributes
        pdfDocument = PrintedPdfDocument(context, newAttributes)

        // Spaces in the name become underscores, so a two-word name gives ID_Card_First_Last.pdf.
        val info = PrintDocumentInfo.Builder("ID_Card_${studentName.replace(" ", "_")}.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1) // Single page layout
            .build()

        // The layout is reported as changed every time.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onWriteCancelled()
            return
        }

        // A write after an earlier write gets a new document for the same layout; there is always
        // a layout before the first write.
        val doc = pdfDocument ?: PrintedPdfDocument(context, layoutAttributes ?: return)

        // The requested page ranges are not consulted: the only page, index 0, is always drawn,
        // and ALL_PAGES is reported below.
        val page = doc.startPage(0)
        val canvas = page.canvas

        drawPrintLayout(canvas)

        doc.finishPage(page)

        try {
            doc.writeTo(FileOutputStream(destination.fileDescriptor))
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback.onWriteFailed(e.toString())
        } finally {
            // Runs on success and failure alike, so the document is closed once and the next
            // onWrite starts a new one.
            doc.close()
            pdfDocument = null
        }
    }

    /**
     * Lays out a page header, the two card faces side by side, their dashed cut boxes and a hint
     * line, all in PDF points at 72 per inch.
     */
    private fun drawPrintLayout(canvas: Canvas) {
        canvas.drawColor(android.graphics.Color.WHITE)
        
        val titlePaint = Paint().apply {
            color = android.graphics.Color.BLACK
            textSize = 18f
            isFakeBoldText = true
            isAntiAlias = true
        }
        
        val subtitlePaint = Paint().apply {
            color = android.graphics.Color.GRAY
            textSize = 10f
            isAntiAlias = true
        }
        
        canvas.drawText("CR80 STUDENT IDENTIFICATION CARD", 50f, 60f, titlePaint)
        canvas.drawText("Scale: 100% (CR80 standard size 85.6mm x 54mm) | Student: $studentName ($studentRef)", 50f, 78f, subtitlePaint)
        
        // Solid divider line
        val dashPaint = Paint().apply {
            color = android.graphics.Color.LTGRAY
            strokeWidth = 1f
        }
        // The divider sits between the subtitle baseline at 78 and the cards at 120.
        canvas.drawLine(50f, 95f, 550f, 95f, dashPaint)

        // CR80 physical scale parameters
        val cardWidthPts = 243f // 85.6mm at 72 DPI
        // Worked out as 54 / 25.4 × 72 ≈ 153.07 and 85.6 / 25.4 × 72 ≈ 242.65, so the printed card
        // matches CR80 only when the page prints at 100% scale.
        val cardHeightPts = 153f // 54mm at 72 DPI
        
        val marginX = 50f
        val topY = 120f

        // 1. Draw Front Card Side
        drawCardFront(
            canvas = canvas,
            left = marginX,
            top = topY,
            width = cardWidthPts,
            height = cardHeightPts
        )

        // 2. Draw Back Card Side
        drawCardBack(
            canvas = canvas,
            left = marginX + cardWidthPts + 17f,
            top = topY,
            width = cardWidthPts,
            height = cardHeightPts
        )

        // 3. Draw Cut / Fold Marks
        val cutPaint = Paint().apply {
            color = android.graphics.Color.DKGRAY
            strokeWidth = 1f
            style = Paint.Style.STROKE
            // Dashes and gaps of 5 points each mark the lines to cut.
            pathEffect = android.graphics.DashPathEffect(floatArrayOf(5f, 5f), 0f)
        }
        
        // Dashed cut boundaries around front and back
        canvas.drawRect(marginX - 2f, topY - 2f, marginX + cardWidthPts + 2f, topY + cardHeightPts + 2f, cutPaint)
        // Each cut box is its card grown by 2 points per side. The back card starts at 50 + 243 +
        // 17 = 310, so its box runs from 308 to 555, leaving 13 points after the front box ends at
        // 295.
        canvas.drawRect(marginX + cardWidthPts + 15f, topY - 2f, marginX + cardWidthPts * 2 + 19f, topY + cardHeightPts + 2f, cutPaint)

        // Add instructions text
        val hintPaint = Paint().apply {
            color = android.graphics.Color.GRAY
            textSize = 9f
            isAntiAlias = true
        }
        // The baseline works out to 120 + 153 + 27 = 300, which is 25 points below the lower cut
        // line.
        canvas.drawText("* Cut along the dotted guidelines. Fold in half or laminate back-to-back for plastic card standard.", 50f, topY + cardHeightPts + 27f, hintPaint)
    }

    /**
     * Draws the front face: a rounded indigo base, then a white body from 35 points below the top
     * to 20 above the bottom, so the base shows as header and footer bands.
     */
    private fun drawCardFront(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float
    ) {
        val right = left + width
        val bottom = top + height

        // Card background
        val bgPaint = Paint().apply {
            color = android.graphics.Color.parseColor("#1A237E") // Deep Indigo
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val rectF = RectF(left, top, right, bottom)
        canvas.drawRoundRect(rectF, 8f, 8f, bgPaint)

        // Inner light background
        val innerPaint = Paint().apply {
            color = android.graphics.Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val innerRectF = RectF(left, top + 35f, right, bottom - 20f)
        // drawRect has square corners and spans the full card width, so the base's 8-point rounded
        // corners show only within the bands.
        canvas.drawRect(innerRectF, innerPaint)

        // Draw Header Title
        val headerTextPaint = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 9f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val subTitlePaint = Paint().apply {
            color = android.graphics.Color.parseColor("#BBDEFB")
            textSize = 6f
            isAntiAlias = true
        }

        canvas.drawText("EXCELLENCE SCHOOLS", left + 10f, top + 18f, headerTextPaint)
        canvas.drawText("STUDENT IDENTIFICATION CARD", left + 10f, top + 27f, subTitlePaint)

        // 1. Student Photo Placeholder / Drawable Image
        val photoLeft = left + 15f
        val photoTop = top + 45f
        val photoWidth = 42f
        val photoHeight = 52f
        val photoRect = RectF(photoLeft, photoTop, photoLeft + photoWidth, photoTop + photoHeight)

        if (photoBitmap != null) {
            // A null source rect stretches the whole bitmap into photoRect, so a photo of another
            // aspect ratio is distorted rather than cropped.
            canvas.drawBitmap(photoBitmap, null, photoRect, Paint(Paint.FILTER_BITMAP_FLAG))
        } else {
            val placeholderPaint = Paint().apply {
                color = android.graphics.Color.parseColor("#E0E0E0")
                style = Paint.Style.FILL
            }
            canvas.drawRoundRect(photoRect, 4f, 4f, placeholderPaint)

            val icoPaint = Paint().apply {
                color = android.graphics.Color.parseColor("#9E9E9E")
                textSize = 20f
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
            }
            // Align.CENTER centres the glyph horizontally; the baseline sits 7 points below the
            // box centre so the 20-point glyph lands roughly in the middle.
            canvas.drawText("\uD83D\uDC64", photoLeft + photoWidth / 2, photoTop + photoHeight / 2 + 7f, icoPaint)
        }

        // Image bounds stroke
        val photoBorderPaint = Paint().apply {
            color = android.graphics.Color.parseColor("#1A237E")
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        canvas.drawRoundRect(photoRect, 4f, 4f, photoBorderPaint)

        // 2. Draw Details Column
        val detailsLeft = left + 68f
        // Details start at left + 68, 11 points to the right of the photo's edge at left + 57.
        val detailsTitlePaint = Paint().apply {
            color = android.graphics.Color.parseColor("#1A237E")
            textSize = 10f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val detailsIdPaint = Paint().apply {
            color = android.graphics.Color.parseColor("#E65100")
            textSize = 7.5f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val detailsValuePaint = Paint().apply {
            color = android.graphics.Color.parseColor("#424242")
            textSize = 7f
            isAntiAlias = true
        }

        // Trim student name if too long
        val printName = if (studentName.length > 20) studentName.substring(0, 18) + ".." else studentName

        // Names over 20 characters are cut to 18 plus two dots, so a 25-character name prints as
        // 20 characters; names of 19 or 20 characters print whole.
        canvas.drawText(printName, detailsLeft, top + 56f, detailsTitlePaint)
        canvas.drawText("ID: $studentRef", detailsLeft, top + 68f, detailsIdPaint)
        canvas.drawText("Class: $className", detailsLeft, top + 80f, detailsValuePaint)
        canvas.drawText("Dept: $department", detailsLeft, top + 90f, detailsValuePaint)

        // 3. Draw Emergency Contact in Footer of front card
        val emergencyPaint = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 7f
            isFakeBoldText = true
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        // The line is centred on the card with its baseline 7 points up, inside the 20-point
        // footer band; long contacts are not shortened.
        canvas.drawText("Emergency Contact: $emergencyContact", left + width / 2, bottom - 7f, emergencyPaint)
    }

    /**
     * Draws the back face in the same box scheme as the front, but with 15-point top and bottom
     * bands, a QR code on the left and rules on the right.
     */
    private fun drawCardBack(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float
    ) {
        val right = left + width
        val bottom = top + height

        // Card back shell colors
        val bgPaint = Paint().apply {
            color = android.graphics.Color.parseColor("#1A237E") // Deep blue border
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val rectF = RectF(left, top, right, bottom)
        canvas.drawRoundRect(rectF, 8f, 8f, bgPaint)

        val innerPaint = Paint().apply {
            color = android.graphics.Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val innerRectF = RectF(left, top + 15f, right, bottom - 15f)
        canvas.drawRect(innerRectF, innerPaint)

        // Back card header title
        val titlePaint = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 6.5f
            isFakeBoldText = true
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("TERMS & SCHOOL RULES", left + width / 2, top + 10f, titlePaint)

        // 1. Draw QR code bitmap on LEFT side of back card
        val qrSize = 50f
        val qrLeft = left + 12f
        val qrTop = top + 24f
        val qrRect = RectF(qrLeft, qrTop, qrLeft + qrSize, qrTop + qrSize)
        // The bitmap is scaled into a 50-point square from top + 24 to top + 74, whatever its
        // pixel size.
        canvas.drawBitmap(qrBitmap, null, qrRect, Paint(Paint.FILTER_BITMAP_FLAG))

        // QR code caption
        val qrCaptionPaint = Paint().apply {
            color = android.graphics.Color.BLACK
            textSize = 5.5f
            isFakeBoldText = true
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("SCAN TO VERIFY", qrLeft + qrSize / 2, qrTop + qrSize + 9f, qrCaptionPaint)

        // 2. Draw selected rule list on the RIGHT side of back card
        val rulesLeft = left + 75f
        // Rules start at left + 75, 13 points past the QR square's right edge.
        val rulesPaint = Paint().apply {
            color = android.graphics.Color.parseColor("#212121")
            textSize = 5f
            isAntiAlias = true
        }

        var rulesY = top + 26f
        // Rules print 10 points apart, from top + 26 to top + 56, and an empty list leaves the
        // column blank. A numbered line over 34 characters is cut to 32 plus two dots, so no line
        // exceeds 34.
        rules.take(4).forEachIndexed { index, rule ->
            val displayRule = "${index + 1}. $rule"
            // Truncate long rules to fit the card width
            if (displayRule.length > 34) {
                canvas.drawText(displayRule.substring(0, 32) + "..", rulesLeft, rulesY, rulesPaint)
            } else {
                canvas.drawText(displayRule, rulesLeft, rulesY, rulesPaint)
            }
            rulesY += 10f
        }

        // 3. Authority Signatures line on back card footer
        val footerPaint = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 5.5f
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        // The 5-point lift keeps this line inside the 15-point footer band.
        canvas.drawText("Excellence School Authority Signature Required", left + width / 2, bottom - 5f, footerPaint)
    }
}
