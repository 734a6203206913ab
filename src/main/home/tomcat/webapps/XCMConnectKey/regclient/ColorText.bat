@echo off
rem Stand-in for ColorText.bat of the device maker's Windows registration client (regclient), which the
rem registration batch file calls as: call colorText <colour> "<text>". It shows the text without colour.
echo.%~2
